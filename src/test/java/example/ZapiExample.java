package example;

import com.privotor.zapiutil.ZapiClientV1;
import com.privotor.zapiutil.dto.TestCaseExecution;

/**
 * The Class ZapiExample, which runs each job of ZapiClientV1 once.
 */
public class ZapiExample {

	/** Runs the jobs with the account id, access key, secret key, project id and issue id given. */
	public static void main(String[] args) throws Exception {
		ZapiClientV1 client = new ZapiClientV1(args[0], args[1], args[2]);
		System.out.println("Statuses: " + client.getExecutionStatuses());

		TestCaseExecution execution = new TestCaseExecution();
		execution.setProjectId(Long.valueOf(args[3]));
		execution.setIssueId(Long.valueOf(args[4]));
		System.out.println("New execution id: " + client.createTestCaseExecution(execution));

		execution.setStatusId(1);
		System.out.println("Updated: " + client.updateTestCaseExecutionStatus(execution));
	}

}
