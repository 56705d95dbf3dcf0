/*
 * Empty service interface for the repository's upload Retrofit client.
 */
package com.cylatec.mv.modules.data.remote.http;

public interface HttpUploadInterface {
}
