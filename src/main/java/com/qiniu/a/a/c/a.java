package com.qiniu.a.a.c;

public final class a
{
	private int bits = 0;

	public int a(){
		return bits;
	}

	// sets the bit at the given index
	public a a(int index){
		bits |= (1 << index);
		return this;
	}
};
