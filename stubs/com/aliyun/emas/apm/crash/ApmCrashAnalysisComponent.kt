// Stand-in for Aliyun EMAS APM's ApmCrashAnalysisComponent (com.aliyun.emas.apm.crash), not served by any registry here.
// Named in ApmOptions.addComponent; it has no behaviour of its own here.
package com.aliyun.emas.apm.crash

class ApmCrashAnalysisComponent
