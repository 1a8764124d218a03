package com.qiniu.a.a.c;

public final class a
{
	private int a = 0;

	public int a(){
		return a;
	}

	// sets the bit at the given index
	public a a(int index){
		a |= (1 << index);
		return this;
	}
};
