/*
 * Process-wide channel that delivers foreground control commands to whichever collectors are
 * subscribed.
 */
package com.bean.client.recording.infra

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

internal object RecordingForegroundControlBus {
  private val mutableCommands =
    MutableSharedFlow<RecordingForegroundControlCommand>(extraBufferCapacity = 8)

  val commands: SharedFlow<RecordingForegroundControlCommand> = mutableCommands.asSharedFlow()

  /**
   * Never suspends. Returns false when slow subscribers fill the eight-slot buffer, and with no
   * subscribers the command is dropped.
   */
  fun emit(command: RecordingForegroundControlCommand): Boolean = mutableCommands.tryEmit(command)
}
