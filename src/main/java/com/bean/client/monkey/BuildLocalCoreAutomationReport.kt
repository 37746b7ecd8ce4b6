/*
 * Builds the core automation report by delegating to CoreAutomationTestRunner.run().
 */
package com.bean.client.monkey

fun buildLocalCoreAutomationReport(): CoreAutomationReport {
    return CoreAutomationTestRunner.run()
}
