// Stand-in for Aliyun EMAS APM's ApmMemMonitorComponent (com.aliyun.emas.apm.mem.monitor), not served by any registry here.
// Named in ApmOptions.addComponent; it has no behaviour of its own here.
package com.aliyun.emas.apm.mem.monitor

class ApmMemMonitorComponent
