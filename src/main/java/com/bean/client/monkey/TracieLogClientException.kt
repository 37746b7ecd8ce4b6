/*
 * Error raised by Tracie calls, which can be caught as an IllegalArgumentException.
 */
package com.bean.client.monkey

class TracieLogClientException(message: String) : IllegalArgumentException(message)
