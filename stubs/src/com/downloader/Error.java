// Stand-in for the downloader library: a download's failure.
package com.downloader;

public class Error {

    Error() {
    }
}
