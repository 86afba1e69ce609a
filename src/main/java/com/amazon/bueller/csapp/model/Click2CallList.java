package com.amazon.bueller.csapp.model;

import android.util.SparseArray;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the click to call JSON object with the attributes
 * "primaryIssueList" (a list of issue ids) and "c2cIssues" (a list of issues).
 */
public class Click2CallList extends BaseModel {
	private static final long serialVersionUID = -3839163795863131039L;
	
	static final String PROP_C2C_LIST = "c2cIssues";
	static final String PROP_ISSUE_LIST = "primaryIssueList";

	/** The issues whose ids are listed as primary issue ids. */
	List<Issue> primaryIssueList;
	
	// The data in MAP form for faster retrieval by ID
	SparseArray<Issue> c2cIssuesMap;

	// Ids of the primary issues as sent by the server
	List<Integer> primaryIssueIds;
	
	
	/**
	 * All issues sent by the server.
	 */
	List<Issue> issuesList;

	@JsonCreator
	private Click2CallList(@JsonProperty(PROP_ISSUE_LIST) List<Integer> primaryIssueList,
			@JsonProperty(PROP_C2C_LIST) List<Issue> issueList) {

		this.primaryIssueIds = checkRequired(primaryIssueList, PROP_ISSUE_LIST);
		this.issuesList = checkRequired(issueList, PROP_C2C_LIST);

		initFields();
	}

	/**
	 * Fills the id map and the primary issue list from the issue list.
	 */
	private void initFields() {
		c2cIssuesMap = new SparseArray<Issue>();
		primaryIssueList = new ArrayList<Issue>();

		// A missing list has already invalidated the object in checkRequired
		if (issuesList == null || primaryIssueIds == null) {
			return;
		}

		for (Issue i : issuesList) {
			int id = i.getId();
			c2cIssuesMap.put(id, i);
			if (primaryIssueIds.contains(id)) {
				primaryIssueList.add(i);
			}
		}

		// Check if deserialization was correct, invalidate otherwise.
		if (c2cIssuesMap == null || c2cIssuesMap.size() == 0 || primaryIssueList.size() == 0) {
			invalidateObject();
		}
	}

	/**
	 * @return the primaryIssueIds
	 */
	public List<Integer> getPrimaryIssueIds() {
		return primaryIssueIds;
	}

	/**
	 * @return the c2cIssuesMap
	 */
	public SparseArray<Issue> getC2cIssuesMap() {
		return c2cIssuesMap;
	}

	/**
	 * @return the primaryIssueList
	 */
	public List<Issue> getPrimaryIssueList() {
		return primaryIssueList;
	}

	public Issue getIssue(int id){
		return c2cIssuesMap.get(id);
	}
}
