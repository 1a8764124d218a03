package com.qiniu.a.a.c;

import java.util.LinkedHashMap;
import java.util.Map;

// access-ordered map that drops the least recently used entry once full
public final class b<K, V> extends LinkedHashMap<K, V>
{
	private int a;

	public b(){
		this(256);
	}

	public b(int maxSize){
		super(maxSize, (float) 1.0, true);
		this.a = maxSize;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest){
		return size() > a;
	}
}
