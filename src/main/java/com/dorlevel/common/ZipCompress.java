package com.dorlevel.common;

public class ZipCompress {

}
