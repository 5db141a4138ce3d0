package com.alipay.mobile.artvc.utilities;

/**
 * Marks a switch meant for internal tests.
 */
public @interface InnerTest {
}
