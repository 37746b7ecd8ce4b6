/*
 * Declares the Hilt component hook that field-injects a VoiceTabFragment.
 */
package com.bean.client.voice.ui;

public interface VoiceTabFragment_GeneratedInjector {
  void injectVoiceTabFragment(VoiceTabFragment voiceTabFragment);
}
