/*
 * A list row that carries one Issue for the issue menu, with the issue's title used as both its
 * shown title and its key. The phone-number constructor sets only the title and leaves the issue
 * null, so getIssue returns null for such rows.
 */
package com.amazon.bueller.csapp.ui.c2c;

import android.content.Context;
import android.preference.Preference;

import com.amazon.bueller.csapp.model.Issue;

import java.io.Serializable;

public class IssuePreference extends Preference implements Serializable {
    private static final long serialVersionUID = 1739816359615492821L;

    private Issue issue;
    
    public IssuePreference(Context context, Issue issue) {
        super(context);
        String title = issue.getTitle();
        setTitle(title);
        setIssue(issue);
        setKey(title);
    }

    public IssuePreference(Context context, String phoneNum) {
        super(context);
        setTitle(phoneNum);
    }

    public Issue getIssue() {
        return issue;
    }

    public void setIssue(Issue issue) {
        this.issue = issue;
    }
}
