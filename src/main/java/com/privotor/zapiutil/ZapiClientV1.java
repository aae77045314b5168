package com.privotor.zapiutil;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.privotor.zapiutil.dto.TestCaseExecution;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

/**
 * The Class ZapiClientV1.
 */
public class ZapiClientV1 {

	/** The client. */
	Client client;

	/** The server url. */
	private String serverUrl = System.getProperty("zapi.serverUrl", "https://prod-api.zephyr4jiracloud.com/connect");

	/** The account id. */
	private String accountId;

	/** The access key. */
	private String accessKey;

	/** The secret key. */
	private String secretKey;

	/** The jwtg. */
	private JwtGenerator jwtg;

	/**
	 * Instantiates a new zapi client V 1.
	 *
	 * @param accountId
	 *            the account id
	 * @param accessKey
	 *            the access key
	 * @param secretKey
	 *            the secret key
	 */
	public ZapiClientV1(String accountId, String accessKey, String secretKey) {
		this.accountId = accountId;
		this.accessKey = accessKey;
		this.secretKey = secretKey;
		// The generator takes the secret key before the access key, which is not this
		// constructor's parameter order.
		jwtg = new JwtGenerator(this.accountId, this.secretKey, this.accessKey);

		client = Client.create();
		// Only the connect timeout is set here; no read timeout is configured.
		client.setConnectTimeout(10000); // We set 10 second connectTimeout in
											// all requests
	}

	/**
	 * Gets the execution statuses.
	 *
	 * @return the execution statuses
	 * @throws RuntimeException
	 *             the runtime exception
	 */
	public String getExecutionStatuses() throws RuntimeException {
		// The qsh is specific to this request and must stay in step with the path passed to
		// doGetRequest.
		String qsh = QshGenerator.forGettingZephyrTestExecutionStatuses();
		// The one shared jwtg gets a new qsh before every token, so each token is tied to a single
		// call.
		String myJwt = jwtg.setQsh(qsh).generateJwtToken();

		return doGetRequest("/public/rest/api/1.0/execution/statuses", myJwt);
	}

	/**
	 * Creates the test case execution.
	 *
	 * @param testCaseData
	 *            the test case data
	 * @return the string
	 * @throws JsonMappingException
	 *             the json mapping exception
	 * @throws JsonProcessingException
	 *             the json processing exception
	 */
	public String createTestCaseExecution(TestCaseExecution testCaseData)
			throws JsonMappingException, JsonProcessingException {
		String testCaseAsJson = new ObjectMapper().writeValueAsString(testCaseData);
		// A non-200 reply throws before parsing, so testCaseData keeps its previous execution id.
		String jsonResult = createTestCaseExecution(testCaseAsJson);
		JsonNode parent = new ObjectMapper().readTree(jsonResult);
		// Jackson's path() never returns null, so if the response has no execution.id this stores
		// an empty string instead of throwing.
		String content = parent.path("execution").path("id").asText();
		// Save the test case execution id in the given object
		testCaseData.setTestCaseExcecutionId(content);

		return testCaseData.getTestCaseExcecutionId();
	}

	/**
	 * Creates the test case execution.
	 *
	 * @param jsonData
	 *            the json data
	 * @return the string
	 * @throws RuntimeException
	 *             the runtime exception
	 */
	public String createTestCaseExecution(String jsonData) throws RuntimeException {
		String qsh = QshGenerator.forCreatingZephyrTestCaseExecution();
		String myJwt = jwtg.setQsh(qsh).generateJwtToken();

		return doPostRequest("/public/rest/api/1.0/execution", myJwt, jsonData);
	}

	/**
	 * Update test case execution status.
	 *
	 * @param testCaseData
	 *            the test case data
	 * @return the string
	 * @throws JsonMappingException
	 *             the json mapping exception
	 * @throws JsonProcessingException
	 *             the json processing exception
	 */
	public String updateTestCaseExecutionStatus(TestCaseExecution testCaseData)
			throws JsonMappingException, JsonProcessingException {

		String testCaseAsJson = new ObjectMapper().writeValueAsString(testCaseData);
		// Rename the serialized "Status" key to lowercase "status"
		testCaseAsJson = testCaseAsJson.replace("\"Status\":", "\"status\":");
		// The id comes from testCaseData, so createTestCaseExecution must have set it first. The
		// same id goes into both the qsh and the URL.
		return updateTestCaseExecutionStatus(testCaseData.getTestCaseExcecutionId(), testCaseAsJson);
	}

	/**
	 * Update test case execution status.
	 *
	 * @param testCaseExecutionId
	 *            the test case execution id
	 * @param jsonData
	 *            the json data
	 * @return the string
	 * @throws RuntimeException
	 *             the runtime exception
	 */
	public String updateTestCaseExecutionStatus(String testCaseExecutionId, String jsonData) throws RuntimeException {

		// The qsh is built for this execution id and must describe the same path requested below,
		// or the token will not match the request.
		String qsh = QshGenerator.forUpdatingZephyrTestExecution(testCaseExecutionId);
		String myJwt = jwtg.setQsh(qsh).generateJwtToken();

		// The id is concatenated into the path without URL encoding.
		return doPutRequest("/public/rest/api/1.0/execution/" + testCaseExecutionId, myJwt, jsonData);
	}

	/**
	 * Do put request.
	 *
	 * @param restRelativePath
	 *            the rest relative path
	 * @param jwtString
	 *            the jwt string
	 * @param jsonData
	 *            the json data
	 * @return the string
	 * @throws RuntimeException
	 *             the runtime exception
	 */
	private String doPutRequest(String restRelativePath, String jwtString, String jsonData) throws RuntimeException {
		WebResource.Builder builder = createWebResource(restRelativePath, jwtString).accept("application/json");

		ClientResponse response = builder.put(ClientResponse.class, jsonData);

		return extractStringFromResponse(response);
	}

	/**
	 * Do post request.
	 *
	 * @param restRelativePath
	 *            the rest relative path
	 * @param jwtString
	 *            the jwt string
	 * @param jsonData
	 *            the json data
	 * @return the string
	 * @throws RuntimeException
	 *             the runtime exception
	 */
	private String doPostRequest(String restRelativePath, String jwtString, String jsonData) throws RuntimeException {
		// Unlike GET and PUT, no Accept header is added here.
		ClientResponse response = createWebResource(restRelativePath, jwtString).post(ClientResponse.class, jsonData);

		return extractStringFromResponse(response);
	}

	/**
	 * Do get request.
	 *
	 * @param restRelativePath
	 *            the rest relative path
	 * @param jwtString
	 *            the jwt string
	 * @return the string
	 * @throws RuntimeException
	 *             the runtime exception
	 */
	private String doGetRequest(String restRelativePath, String jwtString) throws RuntimeException {
		WebResource.Builder builder = createWebResource(restRelativePath, jwtString).accept("application/json");

		ClientResponse response = builder.get(ClientResponse.class);

		return extractStringFromResponse(response);
	}

	/**
	 * Creates the web resource.
	 *
	 * @param restRelativePath
	 *            the rest relative path
	 * @param jwtString
	 *            the jwt string
	 * @return the web resource. builder
	 */
	private WebResource.Builder createWebResource(String restRelativePath, String jwtString) {
		WebResource webResource = client.resource(serverUrl + restRelativePath);
		// Content-Type is sent on every request, including GET, which has no body.
		return webResource//
				.header("Content-Type", "application/json")//
				.header("Authorization", "JWT " + jwtString)//
				.header("zapiAccessKey", this.accessKey);
	}

	/**
	 * Extract string from response.
	 *
	 * @param response
	 *            the response
	 * @return the string
	 */
	private String extractStringFromResponse(ClientResponse response) {
		// Only 200 counts as success. Any other status, including other 2xx codes, throws without
		// reading the body.
		if (response.getStatus() != 200) {
			response.close();
			throw new RuntimeException("Failed : HTTP error code : " + response.getStatus());
		}

		return response.getEntity(String.class);
	}

}
