package com.qiniu.a.a.c;

import java.util.LinkedHashMap;
import java.util.Map;

// access-ordered map that drops the least recently used entry once full
public final class b<K, V> extends LinkedHashMap<K, V>
{
	private int maxSize;

	public b(){
		this(256);
	}

	public b(int maxSize){
		super(maxSize, 1.0f, true);
		this.maxSize = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest){
		return size() > maxSize;
	}
}
