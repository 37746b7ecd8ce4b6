/*
 * Declares the Hilt component hook that field-injects a SelectGenerateToolActivity.
 */
package com.bean.client.voice.ui;

public interface SelectGenerateToolActivity_GeneratedInjector {
  void injectSelectGenerateToolActivity(SelectGenerateToolActivity selectGenerateToolActivity);
}
