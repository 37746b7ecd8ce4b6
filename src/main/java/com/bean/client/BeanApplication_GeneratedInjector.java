package com.bean.client;

/**
 * A component implementing this fills the fields of the given BeanApplication.
 */
public interface BeanApplication_GeneratedInjector {
  void injectBeanApplication(BeanApplication beanApplication);
}
