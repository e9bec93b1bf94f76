/*
 * Status plus the raw image stream, left null unless the call succeeded.
 */
package velvitix.onesixfun.api.response;

import java.io.InputStream;

public class BitmapResponse extends BaseResponse {
    public InputStream is;
}
