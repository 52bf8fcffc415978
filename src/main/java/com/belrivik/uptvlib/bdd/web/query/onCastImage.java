/*
 * Callback interface that receives one UptvBddInfo result through onImageInCloud.
 */
package com.belrivik.uptvlib.bdd.web.query;

import com.belrivik.uptvlib.bdd.web.UptvBddInfo;

public interface onCastImage extends onUptvResponse
{
    void onImageInCloud(UptvBddInfo result);
}
