package com.camera.function.main.ui;

/**
 * Runnable bound to a CameraPreviewActivity at construction; its run method performs no work.
 */
class CameraPreviewActivity$1 implements Runnable
{
	final CameraPreviewActivity activity;

	CameraPreviewActivity$1(CameraPreviewActivity activity)
	{  
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
	}
}
