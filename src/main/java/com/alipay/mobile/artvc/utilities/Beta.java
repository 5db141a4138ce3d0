package com.alipay.mobile.artvc.utilities;

/**
 * Marks an API that is still in trial. It only documents; nothing checks it.
 */
public @interface Beta {
}
