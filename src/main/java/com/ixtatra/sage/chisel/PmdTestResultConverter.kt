/*
 * Turns one test-run result into an ordered list of IntelliJ service messages that describe a
 * nested test tree. convert opens the app and page suites, sends each tagId group through
 * createTestsForTag, adds the user tests from createUserTests, and then closes the page and app
 * suites. createTestsForTag calls convertTests for each expression test. Each node names its
 * parent through the nodeId and parentNodeId attributes and carries a location hint from
 * PmdTestLocator. The list order matters: each suite's start comes before its children and its
 * finish comes after them.
 */
package com.ixtatra.sage.chisel

import com.intellij.execution.testframework.sm.ServiceMessageBuilder
import com.ixtatra.mallet.language.PmdExpressionTestResult
import com.ixtatra.mallet.language.PmdSpecificationRunResult
import com.ixtatra.mallet.language.user.PmdUserTestResult

/*
 * Chisel Library evaluates [PmdSpecificationRunResult]. The IntelliJ API expects [ServiceMessageBuilder].
 * This class converts the Chisel result to IntelliJ's expected format, so the Tool Window will detect the tests
 */
class PmdTestResultConverter {
    /**
     * Attribute keys shared by every message. ROOT_ID is the parent given to the app suite, which
     * puts it at the top of the tree.
     */
    companion object {
        val ROOT_ID = "0"
        val NODE_ID = "nodeId"
        val PARENT_ID = "parentNodeId"
        val LOCATION = "locationHint"
    }

    /**
     * For a result with no expression or user tests, this returns only the four app and page suite
     * messages.
     */
    fun convert(specificationResult: PmdSpecificationRunResult): List<ServiceMessageBuilder> {
        // map out all messages for the entire chisel test result
        val appSuiteStarted = ServiceMessageBuilder.testSuiteStarted(specificationResult.appId)
                .addAttribute(NODE_ID, specificationResult.appId)
                .addAttribute(PARENT_ID, ROOT_ID)
                .addAttribute(LOCATION, PmdTestLocator.createLocationId(specificationResult.appId))

        // The page suite uses pmdId as its nodeId and appId as its parent, so the page nests under
        // the app.
        val pageSuiteStarted = ServiceMessageBuilder.testSuiteStarted(specificationResult.pmdId)
                .addAttribute(NODE_ID, specificationResult.pmdId)
                .addAttribute(PARENT_ID, specificationResult.appId)
                .addAttribute(LOCATION, PmdTestLocator.createLocationId(specificationResult.appId, specificationResult.pmdId))

        // map tag level
        // need to map over each tag that has elements
        val expressionTestsGrouped = specificationResult.expressionTestResults.groupBy { it.test.tagId }
        // groupBy keeps keys in the order they first appear, so tag suites follow that order. Each
        // tag's messages stay together between its own start and finish.
        val tagTests = expressionTestsGrouped.map {
            createTestsForTag(it.value, specificationResult.appId, specificationResult.pmdId, it.key)
        }.flatten()

        // map user tests
        val userTests = createUserTests(specificationResult.userTestResults, specificationResult.appId, specificationResult.pmdId)

        // Finish messages name the node through nodeId and carry no parent.
        val pageSuiteFinished = ServiceMessageBuilder.testSuiteFinished(specificationResult.pmdId)
                .addAttribute(NODE_ID, specificationResult.pmdId)
                .addAttribute(LOCATION, PmdTestLocator.createLocationId(specificationResult.appId, specificationResult.pmdId))

        val appSuiteFinished = ServiceMessageBuilder.testSuiteFinished(specificationResult.appId)
                .addAttribute(NODE_ID, specificationResult.appId)
                .addAttribute(LOCATION, PmdTestLocator.createLocationId(specificationResult.appId))

        // The spread operator inlines the tag and user messages, so they sit between the page
        // start and page finish.
        return listOf(appSuiteStarted,
                    pageSuiteStarted,
                    *tagTests.toTypedArray(),
                    *userTests.toTypedArray(),
                    pageSuiteFinished,
                    appSuiteFinished)
    }

    /**
     * Wraps one tag's tests in a suite whose parent is the page.
     */
    private fun createTestsForTag(
            results: List<PmdExpressionTestResult>,
            appId: String,
            pageId: String,
            tagId: String): List<ServiceMessageBuilder> {

        val tagSuiteStarted = ServiceMessageBuilder.testSuiteStarted(tagId)
                .addAttribute(NODE_ID, tagId)
                .addAttribute(PARENT_ID, pageId)
                .addAttribute(LOCATION, PmdTestLocator.createLocationId(appId, pageId, tagId))

        // Each test gives two messages, so n results give 2n messages here.
        val individualTests = results.map { convertTests(it, appId, pageId) }.flatten()

        // Only nodeId is set here; the tag's finish carries no location hint.
        val tagSuiteFinished = ServiceMessageBuilder.testSuiteFinished(tagId)
                .addAttribute(NODE_ID, tagId)

        return listOf(
                tagSuiteStarted,
                *individualTests.toTypedArray(),
                tagSuiteFinished)
    }

    private fun convertTests(expressionTestResult: PmdExpressionTestResult,
                             appId: String,
                             pageId: String): List<ServiceMessageBuilder> {
        val testSpecification = expressionTestResult.test
        // The nodeId joins property and description: property "color" with description "is red"
        // gives "color: is red". The completion message reuses this same string so it pairs with
        // this start.
        val testStarted = ServiceMessageBuilder.testStarted(testSpecification.description)
                .addAttribute(NODE_ID, testSpecification.property + ": " + testSpecification.description)
                .addAttribute(PARENT_ID, testSpecification.tagId)
                .addAttribute(LOCATION, PmdTestLocator.createLocationId(appId, pageId, testSpecification.tagId, testSpecification.description))

        // The name passed to testFinished or testFailed is the description, which matches the
        // testStarted name.
        val testCompletedPartial =
            if (expressionTestResult.success) {
                ServiceMessageBuilder.testFinished(testSpecification.description)
            } else {
                ServiceMessageBuilder.testFailed(testSpecification.description)
                        // failures carry the result message as both message and detail
                        .addAttribute("error", "true")
                        .addAttribute("message", expressionTestResult.message)
                        .addAttribute("detail", expressionTestResult.message)
            }
        // NODE_ID is added to the completion message for both outcomes
        val testCompleted = testCompletedPartial.addAttribute(NODE_ID, testSpecification.property + ": " + testSpecification.description)
        return listOf(testStarted, testCompleted)
    }

    /**
     * User tests become direct children of the page, with no tag suite around them.
     */
    private fun createUserTests(
                                results: List<PmdUserTestResult>,
                                appId: String,
                                pageId: String): List<ServiceMessageBuilder> {
        return results.map {
            userTestResult ->
                val testSpecification = userTestResult.pmdUserTest
                // Unlike expression tests, the nodeId here is only the description.
                val testStarted = ServiceMessageBuilder.testStarted(testSpecification.description)
                        .addAttribute(NODE_ID, testSpecification.description)
                        .addAttribute(PARENT_ID, pageId)
                        .addAttribute(LOCATION, PmdTestLocator.createLocationId(appId, pageId, testSpecification.description))


                val testCompletedPartial =
                    if (userTestResult.success()) {
                        ServiceMessageBuilder.testFinished(testSpecification.description)
                    } else {
                        ServiceMessageBuilder.testFailed(testSpecification.description)
                                // failures carry the failure message as both message and detail
                                .addAttribute("error", "true")
                                .addAttribute("message", userTestResult.failureMessage)
                                .addAttribute("detail", userTestResult.failureMessage)
                    }
                // NODE_ID is added to the completion message for both outcomes
                val testCompleted = testCompletedPartial.addAttribute(NODE_ID, testSpecification.description)
                // Each user result gives a start and a completion pair. flatten joins these pairs
                // in input order.
                listOf(testStarted, testCompleted)
            }.flatten()
    }
}
