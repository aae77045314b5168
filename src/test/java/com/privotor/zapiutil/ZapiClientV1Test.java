package com.privotor.zapiutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privotor.zapiutil.dto.TestCaseExecution;

import zapi.ZapiStub;

/**
 * The Class ZapiClientV1Test, which runs the client's jobs against the stand-in server.
 */
public class ZapiClientV1Test {

	/** The stand-in server. */
	private static ZapiStub stub;

	/** The client, with the stand-in's keys. */
	private final ZapiClientV1 client = new ZapiClientV1("account-id", "access-key", "secret-key");

	/** Starts the stand-in and points the client at it. */
	@BeforeClass
	public static void startStub() throws Exception {
		stub = new ZapiStub(0, "access-key", "secret-key");
		System.setProperty("zapi.serverUrl", stub.getUrl());
	}

	/** Stops the stand-in. */
	@AfterClass
	public static void stopStub() {
		stub.stop();
	}

	/** Makes the data of a new execution. */
	private static TestCaseExecution newExecution() {
		TestCaseExecution execution = new TestCaseExecution();
		execution.setProjectId(10000L);
		execution.setIssueId(10001L);
		return execution;
	}

	/** Lists the statuses that the server has. */
	@Test
	public void getsTheExecutionStatuses() throws Exception {
		JsonNode statuses = new ObjectMapper().readTree(client.getExecutionStatuses());
		assertEquals("PASS", statuses.get(1).get("name").asText());
	}

	/** Creates an execution and keeps the server's new id in it. */
	@Test
	public void createsAnExecutionAndKeepsItsId() throws Exception {
		TestCaseExecution execution = newExecution();
		String id = client.createTestCaseExecution(execution);
		assertFalse(id.isEmpty());
		assertEquals(id, execution.getTestCaseExcecutionId());
	}

	/** Updates the status of a created execution on the server. */
	@Test
	public void updatesTheStatusOfAnExecution() throws Exception {
		TestCaseExecution execution = newExecution();
		client.createTestCaseExecution(execution);
		execution.setStatusId(2);
		JsonNode updated = new ObjectMapper().readTree(client.updateTestCaseExecutionStatus(execution)).get("execution");
		assertEquals(execution.getTestCaseExcecutionId(), updated.get("id").asText());
		assertEquals("FAIL", updated.get("status").get("name").asText());
	}

	/** Throws on a reply other than 200: a wrong secret key, an unknown execution id. */
	@Test
	public void throwsOnAnErrorReply() {
		RuntimeException wrongKey = assertThrows(RuntimeException.class,
				() -> new ZapiClientV1("account-id", "access-key", "wrong-key").getExecutionStatuses());
		assertEquals("Failed : HTTP error code : 401", wrongKey.getMessage());
		RuntimeException unknownId = assertThrows(RuntimeException.class,
				() -> client.updateTestCaseExecutionStatus("999", "{}"));
		assertEquals("Failed : HTTP error code : 404", unknownId.getMessage());
	}

}
