package com.ixtenix.felis.share.util

import content.BaseFileProvider

/** FileProvider for sharing files. */
public class ShareFileProvider : BaseFileProvider()
