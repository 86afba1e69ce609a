package com.amazon.bueller.csapp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents a JSON response of this form:
 * 
 *  { "faqs": [ { "question": "...", "answer": "..." }, ... ] }
 * 
 */
public class Faqs extends BaseModel {
	private static final long serialVersionUID = 8266890546838592487L;

	static final String PROP_FAQ = "faqs"; //JSON Object Attribute Name

	/**
	 * Data member created by JsonCreator with annotation.
	 */
	List<Faq> faqs;

	@JsonCreator
	private Faqs(@JsonProperty(PROP_FAQ) List<Faq> faqList) {
		this.faqs = checkRequired(faqList, PROP_FAQ);
	}

	/**
	 * @return the faqs
	 */
	public List<Faq> getFaqs() {
		return faqs;
	}

	/**
	 * @return the questions of all faqs, or null if there are none
	 */
	public String[] getQuestions() {
		String[] stringArray = null;
		
		if (faqs == null || faqs.size() <= 0){
			return null;
		}
		int length = faqs.size();
		stringArray = new String[faqs.size()];

		for (int i = 0; i < length; i++) {
			stringArray[i] = faqs.get(i).getQuestion();

		}
		return stringArray;
	}
}
