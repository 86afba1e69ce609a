/*
 * Holds one question-and-answer pair that Jackson builds through the private creator, which passes
 * each JSON property to BaseModel's checkRequired with its property name; both fields are final
 * afterwards.
 */
package com.amazon.bueller.csapp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a FAQ JSON object with the attributes "question" and "answer".
 * Both are required.
 */
public class Faq extends BaseModel {
	private static final long serialVersionUID = 3319530826447120215L;

	/**
	 * The same keys name the JSON properties in the creator and label the checkRequired calls, so
	 * renaming one changes both.
	 */
	static final String PROP_QUESTION = "question";
	static final String PROP_ANSWER = "answer";

	private final String question;
	private final String answer;

	@JsonCreator
	private Faq(@JsonProperty(PROP_QUESTION) String question,
			@JsonProperty(PROP_ANSWER) String answer) {
		this.question = checkRequired(question, PROP_QUESTION);
		this.answer = checkRequired(answer, PROP_ANSWER);
	}

	public String getQuestion() {
		return question;
	}

	public String getAnswer() {
		return answer;
	}
}
