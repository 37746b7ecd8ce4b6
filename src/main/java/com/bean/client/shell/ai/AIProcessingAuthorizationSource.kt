/*
 * Names where consent was requested. rawValue is the string the store saves.
 */
package com.bean.client.shell.ai

enum class AIProcessingAuthorizationSource(val rawValue: String) {
    Recording("recording"),
    ImportAudio("import_audio"),
    ImportDocument("import_document"),
    Generation("generation"),
    PermissionManagement("permission_management")
}
