/*
 * Overrides only read(), so every load through this handle opens the path from the context's asset
 * manager; an IOException from the open is rethrown unchecked, with the path in its message.
 */
package com.valnevo.gs5sumhd;

import android.content.Context;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * File handle that reads the named asset through the given context, so textures load from the
 * app's assets.
 */
public class TextureFile extends FileHandle {

	private Context context;

	public TextureFile(String name, Context context) {
		super(name);
		this.context = context;
	}

	@Override
	public InputStream read() {
		try {
			return context.getAssets().open(path());
		} catch (IOException e) {
			throw new GdxRuntimeException("Error reading asset: " + path(), e);
		}
	}
}
