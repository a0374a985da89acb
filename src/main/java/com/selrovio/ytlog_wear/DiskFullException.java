/*
 * Unchecked wrapper that ImageIoUtil.writeBytes throws when a write's IOException text contains
 * "no space".
 */
package com.selrovio.ytlog_wear;

/**
 * ディスク不足
 *
 */
public class DiskFullException extends RuntimeException {

	public DiskFullException(Exception e){
		super(e);
	}

}
