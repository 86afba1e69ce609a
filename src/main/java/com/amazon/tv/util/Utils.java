package com.amazon.tv.util;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import com.amazon.dcp.settings.SettingStringList;
import com.amazon.dcp.settings.SettingsNamespace;
import com.amazon.kinloc.Translator;
import com.amazon.sics.IFileIdentifier;
import com.amazon.tv.UnhandledException;
import com.amazon.tv.carousel.CoverItemProvider;
import com.amazon.tv.sics.ImageManager;
import com.amazon.tv.uilibrary.R;
import com.amazon.tv.view.EllipsizedTextView;
import com.amazon.tv.view.MiniDescriptionTextView;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.regex.Pattern;

public class Utils {
  public static final String PC_PACKAGE = "com.amazon.parentalcontrols";

  public static final String PC_CHECK_PASSWORD_INTENT = "com.amazon.settings.CHECK_PARENTAL_PASSWORD";

  private static final String TAG = Utils.class.getSimpleName();

  private static final Pattern ANY_BUT_DIGITS = Pattern.compile("[^\\d]+");

  public static final int FUTURE_TIMEOUT_MS = 5000;

  /**
   * Returns the string with all non-digits removed. Handles null.
   */
  public static String getOnlyDigits(String str) {
    // Null gives null. A string with no digits gives "", for example "a-b" becomes "".
    if (str != null) {
      return ANY_BUT_DIGITS.matcher(str).replaceAll("");
    } else {
      return null;
    }
  }

  /**
   * Clamps val between min and max (inclusive).
   */
  public static int clamp(final int val, final int min, final int max) {
    // There is no check that min <= max. For example, clamp(15, 0, 10) gives 10 and clamp(-3, 0,
    // 10) gives 0.
    return val < min ? min : (val > max ? max : val);
  }

  /**
   * Closes the stream and logs any IOException. Handles null.
   */
  public static void closeStream(Closeable stream) {
    if (stream != null) {
      try {
        stream.close();
      } catch (IOException ioe) {
        Log.e(TAG, "Error closing stream!", ioe);
      }
    }
  }

  /**
   * Calculates whether the provided view is visible within the device
   * screen. The calculation is based soley on location and bounds, and
   * does not take cropping into account.
   *
   * @param view to be tested
   * @return True if any part of the view lies on the screen,
   *         False if not or the view has no context.
   */
  public static boolean isViewWithinScreenBounds(View view) {
    int[] loc = { -1, -1 };

    view.getLocationOnScreen(loc);

    int viewX1 = loc[0];
    // Comparisons below are strict, so an edge touching the screen border counts as on screen. For
    // example, width 100 at x = -100 gives viewX2 = 0, which is not offscreen.
    int viewX2 = loc[0] + view.getWidth();

    int viewY1 = loc[1];
    int viewY2 = loc[1] + view.getHeight();

    boolean viewOffscreen = true;
    // With no context the view counts as offscreen, and the method returns false.
    Context context = view.getContext();
    if (context != null) {
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      Point size = new Point();
      wm.getDefaultDisplay().getSize(size);
      viewOffscreen = viewX2 < 0 || viewX1 > size.x || viewY2 < 0 || viewY1 > size.y;
    }

    return viewOffscreen ? false : true;
  }

  /**
   * Saves data as a CSV file in private app storage.
   *
   * @param <RowDataType> The enumeration type, specified by rowDataProvider
   * @param context The application context
   * @param filename The filename in storage
   * @param colNames A list of the column names in this file.
   * @param rowItems A list of row items to process, specifiable to the rowDataProvider.
   * @param rowDataProvider A callback object that provides the RowDataType->String conversion for each row.
   * @throws IOException
   */
  public static <RowDataType> void saveCsvFile(final Context context, final String filename,
      final String[] colNames, final Iterable<RowDataType> rowItems,
      final RowDataProvider<RowDataType> rowDataProvider) throws IOException {
    FileOutputStream fileOutputStream = null;

    try {
      // MODE_PRIVATE replaces any existing file with the same name.
      fileOutputStream = context.openFileOutput(filename, context.MODE_PRIVATE);
      // PrintStream does not throw IOException on writes, so only opening and closing the file can
      // throw here.
      PrintStream ps = new PrintStream(fileOutputStream);
      // writeCsvData appends, so each row needs its own buffer.
      StringBuffer row = new StringBuffer();

      // Write out the header:
      writeCsvData(row, colNames);
      ps.println(row);

      // Go through all the rows
      for (RowDataType rowItem : rowItems) {
        String[] rowData = rowDataProvider.getRowData(rowItem);

        // A provider returning null skips that row entirely.
        if (rowData != null) {
          row = new StringBuffer();
          writeCsvData(row, rowData);

          ps.println(row);
        }
      }
      ps.flush();
    } finally {
      if (fileOutputStream != null) {
        fileOutputStream.close();
      }
    }
  }

  /**
   * Partitions the given list into equally sized sublists, with the exception
   * of the last sublist, which will contain any remaining items.
   *
   * @param list
   *            The list to partition.
   * @param partitionSize
   *            The size of each partition. Must be greater than 0.
   * @return A list of lists containing the partitioned views. Will not return
   *         an empty list since each list must contain at least 1 item.
   */
  public static <T> List<List<T>> partitionList(List<T> list, int partitionSize) {
    final List<List<T>> result;
    // A null list or a size of zero or less gives null. An empty list gives an empty result.
    if (list != null && partitionSize > 0) {
      final int listSize = list.size();
      // For example, 7 items with size 3 give 2 full lists plus 1 remaining item, so the capacity
      // is 3.
      final int numLists = listSize / partitionSize;
      final int remaining = listSize % partitionSize;

      result = new ArrayList<List<T>>(numLists + (remaining > 0 ? 1 : 0));

      for (int listInd = 0; listInd < numLists; ++listInd) {
        // Sublists are views of the original list. A structural change to the original invalidates
        // them.
        List<T> subList = list.subList(listInd * partitionSize, (listInd + 1) * partitionSize);
        result.add(subList);
      }

      // Collect the rest if applicable
      if (remaining > 0) {
        List<T> subList = list.subList(listSize - remaining, listSize);
        result.add(subList);
      }
    } else {
      result = null;
    }
    return result;
  }

  /**
   * Attempts to return the expected Object from a Future, reporting the
   * various errors. Uses a default timeout.
   * <p>
   * Use this method to make simple requests synchronous, avoiding boilerplate.
   *
   * @param future The Future to get the value from. May not be <code>null</code>.
   * @return On success, returns the expected Object. On failure, returns null.
   * @throws NullPointerException if future is <code>null</code>
   */
  public static Object getFromFuture(Future<?> future) {
    // Null is returned both on failure and when the future's value is null. Waits at most
    // FUTURE_TIMEOUT_MS (5000 ms).
    Object obj = null;
    try {
      obj = future.get(FUTURE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
    } catch (InterruptedException e) {
      UnhandledException.onException(TAG, e);
    } catch (ExecutionException e) {
      UnhandledException.onException(TAG, e);
    } catch (TimeoutException e) {
      UnhandledException.onException(TAG, e);
    }
    return obj;
  }

  /*
   * Wait for latch to count down. If it times out or something throws, it reports it (no crash).
   */
  public static void waitForLatch(CountDownLatch latch, int timeOutMs) {
    try {
      // A timeout becomes an exception so it is reported through the same path as other failures,
      // and nothing propagates.
      if (!latch.await(timeOutMs, TimeUnit.MILLISECONDS)) {
        throw new IllegalStateException("timed out waiting for latch to count down");
      }
    } catch (Exception exception) {
      UnhandledException.onException(TAG, exception);
    }
  }

  /**
   * Convenience method to set the visibility of a {@link ViewStub}.
   * <p>
   * If visibility is {@link View#GONE}, the viewStub should be non-null.
   * <p>
   * If a non-null inflatedView is supplied, it can be any view in the view heirarchy.
   *
   * @param viewStub The ViewStub to set the visibility for. If this is null, inflatedView should be
   * non-null.
   * @param inflatedView The inflated view that corresponds to the viewStub, if this has already
   * been inflated. Otherwise, this is null.
   * @param visibility The visibility to set (normally either {@link View#VISIBLE} or
   * {@link View#GONE}.
   * @return The inflated view if visibility is not {@link View#GONE}, or null.
   */
  public static View setStubVisibility(final ViewStub viewStub, final View inflatedView,
      final int visibility) {
    final View ret;
    // An inflated view gets any visibility, including GONE, and is returned even then.
    if (inflatedView != null) {
      // If it's already been inflated, then just set the visibility and return it.
      inflatedView.setVisibility(visibility);
      ret = inflatedView;
    } else {
      final View inflated;
      // GONE is never inflated. If the stub is null too, null is returned.
      if (visibility != View.GONE && viewStub != null) {
        inflated = viewStub.inflate();
        inflated.setVisibility(visibility);
      } else {
        inflated = null;
      }
      ret = inflated;
    }
    return ret;
  }

  /**
   * Convenience method that returns inflatedView if non-null, or inflates viewStub if inflatedView
   * is null. This allows a screen to keep track of the inflated views after inflating them, and not
   * have to inflate them again, and also not requires them to explicitly check for null before
   * inflating. Their code only needs to call getInflatedStub along with a ViewStub and an Inflated
   * view that it manages, and it gets the proper inflated view even if the ViewStub has been
   * inflated already.
   *
   * @param viewStub
   *            ViewStub to inflate.
   * @param inflatedView
   *            View if already inflated, or null.
   * @return If inflatedView is non-null, it is returned. If inflatedView is null, viewStub is
   *         inflated.
   */
  public static View getInflatedStub(final ViewStub viewStub, final View inflatedView) {
    final View inflated;
    // When both arguments are null, null is returned.
    if (inflatedView == null && viewStub != null) {
      inflated = viewStub.inflate();
    } else {
      inflated = inflatedView;
    }
    return inflated;
  }

  /**
   * Writes given fields into StringBuffer in CSV format.
   * Doesn't mean all other writers has to write in exactly same manner.
   * If there is comma or quote in a field of the line, quote the field surrounding it.
   * If there is quote in the field, escape it with another quote.
   *
   * @param stringbuffer The StringBuffer to write into
   * @param fields Fields to write into a line.
   */
  public static void writeCsvData(StringBuffer stringbuffer, String[] fields) {
    boolean first = true;
    for (String field : fields) {
      if (first) {
        first = false;
      } else {
        // Fields are separated by a comma.
        stringbuffer.append(",");
      }

      // A null field, or a null fields array, throws NullPointerException.
      boolean needQuote = (field.indexOf('"') >= 0) || (field.indexOf(',') >= 0) ||
          (field.indexOf('\r') >= 0) || (field.indexOf('\n') >= 0);

      if (needQuote) {
        stringbuffer.append("\"");
        // Quotes are doubled, and CR and LF become the literal text \r and \n, so each record
        // stays on one line. For example, a"b,c becomes "a""b,c".
        stringbuffer.append(field.replace("\"", "\"\"").replace("\r", "\\r").replace("\n", "\\n"));
        stringbuffer.append("\"");
      } else {
        stringbuffer.append(field);
      }
    }
  }

  /**
   * Returns the image URL of the cover item, or null if there is none. This also handles the case
   * of coverItem == null (where the method returns null).
   *
   * @param coverItem
   *            The {@link CoverItemProvider} to get the URL for, or null.
   * @return The image URL, or null if it is missing or empty.
   */
  public static String getCoverImageUrl(CoverItemProvider<?> coverItem) {
    String imageUrl = coverItem == null ? null : coverItem.getImageUrl();
    // An empty URL is treated the same as a missing one.
    if (imageUrl != null && imageUrl.isEmpty()) {
      imageUrl = null;
    }
    return imageUrl;
  }

  /**
   * Returns the fileId for the supplied urlParams for the coverItem. The fileId is constructed if
   * necessary.
   *
   * @param coverItem
   *            The {@link CoverItemProvider} to get the fileId for.
   * @param urlParams
   *            The UrlParams to get the fileId for within the coverItem.
   * @return A fileId associated with the UrlParams for the coverItem using the ImageManager, or
   *         null if the image URL was null.
   */
  public static IFileIdentifier getFileIdentifier(CoverItemProvider<?> coverItem,
      ImageManager.UrlParams urlParams) {
    // coverItem must not be null here. A missing URL caches nothing, so the lookup is repeated on
    // every call.
    IFileIdentifier fileId = coverItem.getCachedFileId(urlParams);
    if (fileId == null) {
      String imageUrl = Utils.getCoverImageUrl(coverItem);
      if (imageUrl != null) {
        ImageManager im = ImageManager.getInstance();
        fileId = im.getImageId(imageUrl, urlParams);
        coverItem.setCachedFileId(urlParams, fileId);
      }
    }
    return fileId;
  }

  /**
   * Returns the duration string, or null if the duration is not positive.
   */
  @Deprecated
  public static String getDurationString(int duration, Context context) {
    StringBuilder builder = new StringBuilder();
    boolean value = getDurationString(builder, duration, context);
    return !value ? null : builder.toString();
  }

  /**
   * Append the duration string.
   * @return whether the string has appended. Will return false if the duration is not positive
   */
  public static boolean getDurationString(StringBuilder builder, int duration, Context context) {
    if (duration <= 0) {
      return false;
    }
    // Duration is in minutes. For example, 125 gives 2 plus the plural hour string, then 5 plus
    // the plural minute string. Nothing separates the two parts except the resource strings.
    int hours = duration / 60;
    int minutes = duration % 60;
    if (hours > 0) {
      builder.append(hours);
      if (hours == 1) {
        builder.append(context.getString(R.string.runtime_value_singular_hour));
      } else {
        builder.append(context.getString(R.string.runtime_value_plural_hour));
      }
    }
    if (minutes > 0) {
      builder.append(minutes);
      if (minutes == 1) {
        builder.append(context.getString(R.string.runtime_value_singular_min));
      } else {
        builder.append(context.getString(R.string.runtime_value_plural_min));
      }
    }
    return true;
  }

  /**
   * Maximum log tag length supported by all Android devices.
   */
  private static final int ANDROID_MIN_LOGTAG_LENGTH = 23;

  /**
   * A way to avoid tag length check in {@link android.util.Log#isLoggable}.
   * This is useful when using {@link Class#getSimpleName()} as the tag.
   *
   * @param tag The log tag, truncated if too long.
   * @param level The log level to check.
   * @return Whether the tag is loggable at the given level.
   */
  public static boolean isSafeLoggable(String tag, int level) {
    boolean loggable;

    // Tags of 23 characters or more are cut to 23, so Log.isLoggable does not reject long tags. A
    // null tag throws.
    if (tag.length() >= ANDROID_MIN_LOGTAG_LENGTH) {
      loggable = Log.isLoggable(tag.substring(0, ANDROID_MIN_LOGTAG_LENGTH), level);
    } else {
      loggable = Log.isLoggable(tag, level);
    }
    return loggable;
  }

  /**
   * Checks to see whether current locale is the pseudolocalization locale.
   *
   * @return True if localization is set to pseudotest, false otherwise.
   */
  public static boolean isPseudoLocale() {
    // This is an exact string match, so other variants of the language do not count.
    return Locale.getDefault().toString().equals("cs_CZ");
  }

  private static final String DESIRED_LANGUAGE_LOCALE_VALUE = "1";

  /**
   * Pseudolocalizes a string using the DESIRED_LANGUAGE_LOCALE_VALUE.
   *
   * @param input
   *          the string to pseudolocalize.
   * @return The input string, pseudolocalized and with surrounding padding.
   */
  public static String pseudoLocalize(String input) {
    String pseudoText = Translator.replaceText(input);
    pseudoText = Translator.addPadding(DESIRED_LANGUAGE_LOCALE_VALUE, pseudoText);

    return pseudoText;
  }

  /**
   * Sets the text with the pseudolocalization if it is turned on.
   */
  public static void setTextWithLocalization(TextView textView, CharSequence text) {
    if (isPseudoLocale()) {
      // Pseudolocalizing converts text with toString(), which drops any spans. Null text throws
      // only in this branch.
      textView.setText(pseudoLocalize(text.toString()));
    } else {
      textView.setText(text);
    }
  }

  /**
   * Sets the text with the pseudolocalization if it is turned on.
   */
  public static void setTextWithLocalization(MiniDescriptionTextView textView, CharSequence text) {
    if (isPseudoLocale()) {
      textView.setText(pseudoLocalize(text.toString()));
    } else {
      textView.setText(text);
    }
  }

  /**
   * Sets the readmore text with the pseudolocalization if it is turned on.
   */
  public static void setReadMoreTextWithLocalization(EllipsizedTextView textView, CharSequence text) {
    if (isPseudoLocale()) {
      textView.setReadMoreText(pseudoLocalize(text.toString()));
    } else {
      textView.setReadMoreText(text);
    }
  }

  /**
   * Sets the readmore text with the pseudolocalization if it is turned on.
   */
  public static void setReadMoreTextWithLocalization(MiniDescriptionTextView textView,
      CharSequence readMoreText) {
    if (isPseudoLocale()) {
      textView.setReadMoreText(pseudoLocalize(readMoreText.toString()));
    } else {
      textView.setReadMoreText(readMoreText);
    }
  }

  /**
   * The provided suffix's is included in string only if the provided string
   * has a extension -- i.e. anything past the last delimiter '.' that comes after the last '/'.
   * if yes, letters from the last '.' onwards will be included in the returned string and only the first
   * {@code limit} letters will be included
   * if no, "" will be returned
   */
  public static String getSuffix(String string, int limit) {
    String suffix = "";
    // get the index number of the last delimiters '/' and '.'
    int lastDividerPos = string.lastIndexOf('/');
    int lastDotPos = string.lastIndexOf('.');
    // Checks for position of last delimiter '.' and appends the file extension
    if (lastDotPos != -1 && lastDividerPos != -1 && lastDividerPos < lastDotPos) {
      int substringLength = Math.min(string.length() - lastDotPos, limit);
      // The suffix's level of extraction is determined by limit.
      suffix = string.substring(lastDotPos, lastDotPos + substringLength);
    }
    return suffix;
  }

  public static String getSuffix(String string) {
    // Same rules, with no length limit.
    return getSuffix(string, Integer.MAX_VALUE);
  }

  public static boolean isUserBuild() {
      // user builds specify "user" as the build type.
      return Build.TYPE.equals("user");
  }

  /**
   * Converts row items into CSV row fields.
   */
  public static interface RowDataProvider<T> {
    /**
     * Returns the fields of the CSV row for the provided item.
     *
     * @param item The row item to convert.
     * @return The fields to write, or null to skip the row.
     */
    public String[] getRowData(T item);
  }

  /**
   * Sets the text of the supplied View to a loading string that includes the title at the end
   * of the string. Formats the title as HelveticaNeue bold italic.
   *
   * @param loadingTextView The View to set the text for.
   * @param title The title to use in the loading string.
   */
  public static void setLoadingText(TextView loadingTextView, String title) {
    final Context context = loadingTextView.getContext();
    final String loadingText = context.getString(R.string.loading_with_title, title);
    // The last occurrence is used in case the template text itself contains the title. If the
    // title is absent, plain text is set.
    final int titleStartingIdx = loadingText.lastIndexOf(title);

    if (titleStartingIdx != -1) {
      final SpannableString ss = new SpannableString(loadingText);
      final CustomTypefaceSpan italicSpan =
          CustomTypefaceSpan.getTypefaceSpan(FontUtils.FontType.HelveticaNeueBoldItalic);
      ss.setSpan(italicSpan, titleStartingIdx, titleStartingIdx + title.length(),
          Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      loadingTextView.setText(ss, TextView.BufferType.SPANNABLE);
    } else {
      loadingTextView.setText(loadingText);
    }
  }

  /**
   * This uses the defaulted PFM and needs UserLocationManager.init to have run. If the setting is
   * unset, an empty list is returned.
   */
  public static List<String> getAppsDisabledForCurrentPfm(Context context) {
    // Retrieve list of applications explicitly disabled for the user's PFM from the
    // device-global setting apps_unavailable_<PFM>
    SettingStringList settingAppsDisabled =
        new SettingStringList(SettingsNamespace.DeviceGlobal, "apps_unavailable_"
            + UserLocationManager.getPreferredMarketplaceOrDefault(), Collections.<String> emptyList());
    return settingAppsDisabled.getValue();
  }
}
