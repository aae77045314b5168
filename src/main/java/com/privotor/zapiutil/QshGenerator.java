package com.privotor.zapiutil;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The Class QshGenerator, which hashes the requests that ZapiClientV1 sends.
 */
public class QshGenerator {

	/** The path of the execution requests, relative to the server url. */
	private static final String EXECUTION_PATH = "/public/rest/api/1.0/execution";

	/** Gets the qsh of the request for the execution statuses. */
	public static String forGettingZephyrTestExecutionStatuses() {
		return hash("GET", EXECUTION_PATH + "/statuses");
	}

	/** Gets the qsh of the request that creates a test case execution. */
	public static String forCreatingZephyrTestCaseExecution() {
		return hash("POST", EXECUTION_PATH);
	}

	/** Gets the qsh of the request that updates a test case execution. */
	public static String forUpdatingZephyrTestExecution(String testCaseExecutionId) {
		return hash("PUT", EXECUTION_PATH + "/" + testCaseExecutionId);
	}

	/** Gets the lowercase hex SHA-256 of METHOD&PATH& for a request with no query string. */
	private static String hash(String method, String path) {
		try {
			return String.format("%064x", new BigInteger(1,
					MessageDigest.getInstance("SHA-256").digest((method + "&" + path + "&").getBytes(StandardCharsets.UTF_8))));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

}
