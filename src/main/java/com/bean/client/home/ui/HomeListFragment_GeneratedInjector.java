/*
 * Declares the method a Dagger component implements to inject the fields of a HomeListFragment.
 */
package com.bean.client.home.ui;

public interface HomeListFragment_GeneratedInjector {
  void injectHomeListFragment(HomeListFragment homeListFragment);
}
