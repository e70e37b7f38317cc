package com.tortetra.utils;

import android.support.v4.content.FileProvider;

//This acts just as a bridge
public class GenericFileProvider extends FileProvider {
}
