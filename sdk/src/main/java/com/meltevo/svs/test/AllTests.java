/*
 * Collects a JUnit 3 suite that runs four test classes in the order they are added. SvsHelperTest
 * is not among them and runs only when started on its own.
 */
package com.meltevo.svs.test;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests
{
	public static Test suite()
	{
		TestSuite suite = new TestSuite("Test for com.meltevo.svs.test");
		//$JUnit-BEGIN$
		suite.addTestSuite(SvsVerifyTest.class);
		suite.addTestSuite(SvsBaseTest.class);
		suite.addTestSuite(X509CertCheckerTest.class);
		suite.addTestSuite(SvsSignTest.class);
		//$JUnit-END$
		return suite;
	}
}
