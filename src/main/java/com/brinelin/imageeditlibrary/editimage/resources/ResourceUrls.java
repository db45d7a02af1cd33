/*
 * Holds the root URL that every resource path is appended to, decrypted once by UrlCipher when the
 * class loads.
 */
package com.brinelin.imageeditlibrary.editimage.resources;

import com.base.common.helper2.UrlCipher;

public class ResourceUrls {
    /** 资源下载根地址 */
    public static final String baseUrl = UrlCipher.decryptDes("qEMeofqmZWsZyjax1kpafqo2lZwdONSUnpF0Kk3bfEC9SfhHYV/9NJG+7iju1wqu7Whx//wp+mi9SfhHYV/9NC0ZxLNK7pNJ");
}
