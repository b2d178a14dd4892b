/*
 * Selects the HTTP verb; MOKHttpUtils sends GET as GET and any other value as POST.
 */
package com.lidroid.mutils.network;

public enum NetMethod {
    GET, POST
}
