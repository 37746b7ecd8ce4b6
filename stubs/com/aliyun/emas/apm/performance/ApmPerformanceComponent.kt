// Stand-in for Aliyun EMAS APM's ApmPerformanceComponent (com.aliyun.emas.apm.performance), not served by any registry here.
// Named in ApmOptions.addComponent; it has no behaviour of its own here.
package com.aliyun.emas.apm.performance

class ApmPerformanceComponent
