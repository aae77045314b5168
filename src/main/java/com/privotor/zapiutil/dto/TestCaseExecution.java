package com.privotor.zapiutil.dto;

import java.util.Collections;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The Class TestCaseExecution, the data of a test case execution request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TestCaseExecution {

	/** The project id. */
	private Long projectId;

	/** The issue id. */
	private Long issueId;

	/** The cycle id. */
	private String cycleId;

	/** The version id. */
	private Long versionId;

	/** The status id. */
	private Integer statusId;

	/** The test case execution id, which travels in the url and not in the json. */
	private String testCaseExcecutionId;

	/** Gets the project id. */
	public Long getProjectId() {
		return projectId;
	}

	/** Sets the project id. */
	public void setProjectId(Long projectId) {
		this.projectId = projectId;
	}

	/** Gets the issue id. */
	public Long getIssueId() {
		return issueId;
	}

	/** Sets the issue id. */
	public void setIssueId(Long issueId) {
		this.issueId = issueId;
	}

	/** Gets the cycle id. */
	public String getCycleId() {
		return cycleId;
	}

	/** Sets the cycle id. */
	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}

	/** Gets the version id. */
	public Long getVersionId() {
		return versionId;
	}

	/** Sets the version id. */
	public void setVersionId(Long versionId) {
		this.versionId = versionId;
	}

	/** Sets the status id. */
	public void setStatusId(Integer statusId) {
		this.statusId = statusId;
	}

	/** Gets the status as the json writes it, {"id": n}. */
	@JsonProperty("Status")
	public Map<String, Integer> getStatus() {
		return statusId == null ? null : Collections.singletonMap("id", statusId);
	}

	/** Gets the test case excecution id. */
	@JsonIgnore
	public String getTestCaseExcecutionId() {
		return testCaseExcecutionId;
	}

	/** Sets the test case excecution id. */
	public void setTestCaseExcecutionId(String testCaseExcecutionId) {
		this.testCaseExcecutionId = testCaseExcecutionId;
	}

}
