package com.camera.function.main.ui;

/**
 * Runnable bound to a CameraPreviewActivity at construction; its run method performs no work.
 */
class CameraPreviewActivity$91 implements Runnable
{
	final CameraPreviewActivity activity;
	
	CameraPreviewActivity$91(CameraPreviewActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run() {
	}
}
