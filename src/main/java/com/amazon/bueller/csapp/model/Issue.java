package com.amazon.bueller.csapp.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Represents an issue JSON object with the attributes "id", "title", "desc",
 * "issueType", "c2cId" and "childIssues", where "childIssues" is a list of
 * nested issues. "id", "title" and "c2cId" are required.
 */
public class Issue extends BaseModel {
	private static final long serialVersionUID = 5042461746865156384L;
	static final String PROP_ID = "id";
	static final String PROP_TITLE = "title";
	static final String PROP_DESC = "desc";
	static final String PROP_ISSUE_TYPE = "issueType";
	static final String PROP_C2CID = "c2cId";
	//A list of issues objects to be constructed from JsonNode
	static final String PROP_CHILDREN = "childIssues";

	private final int id;
	private final String title;
	private final String desc;
	private final String issueType;
	private final String c2cId;
	private final boolean hasChildIssues;
	private final List<Issue> issues;

	@JsonCreator
	private Issue(@JsonProperty(PROP_ID) String id,
			@JsonProperty(PROP_TITLE) String title,
			@JsonProperty(PROP_DESC) String desc,
			@JsonProperty(PROP_ISSUE_TYPE) String issueType,
			@JsonProperty(PROP_C2CID) String c2cId,
			@JsonProperty(PROP_CHILDREN) List<Issue> issues) {
		this.id = Integer.parseInt(checkRequired(id, PROP_ID));
		this.title = checkRequired(title, PROP_TITLE);
		this.c2cId = checkRequired(c2cId, PROP_C2CID);
		this.desc = desc;
		this.issueType = issueType;
		this.issues = issues;

		// An issue has children only if the child list is not empty
		if (issues != null && issues.size() > 0) {
			hasChildIssues = true;
		} else {
			hasChildIssues = false;
		}
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getIssueType() {
		return issueType;
	}

	public String getC2cId() {
		return c2cId;
	}

	public List<Issue> getIssues() {
		return issues;
	}

	public boolean hasChildIssues() {
		return hasChildIssues;
	}
}
