/*
 * Declares the call a Dagger component uses to fill a PersonalLexiconFragment's injected members.
 */
package com.bean.client.me.ui;

public interface PersonalLexiconFragment_GeneratedInjector {
  void injectPersonalLexiconFragment(PersonalLexiconFragment personalLexiconFragment);
}
