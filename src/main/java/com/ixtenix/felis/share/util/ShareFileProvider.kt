package com.ixtenix.felis.share.util

import androidx.core.content.FileProvider as BaseFileProvider

/** FileProvider for sharing files. */
public class ShareFileProvider : BaseFileProvider()
