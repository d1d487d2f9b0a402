/*
 * Decodes big-endian bytes into sign-magnitude integers, unsigned combinations and base-16 floats.
 */
package com.seltefen.weather;

public class Codec {

    /**
     * The top bit of a is the sign, its low 7 bits are an exponent biased by 64, and the mantissa
     * is 24 bits over 16^6. Example: 0x41,0x10,0,0 gives 16^-5 × 1048576 = 1.0.
     */
    public static float decodeFloat(int a, int b, int c, int d){
    	int intForm = (b<<16) | (c<<8) | (d);
    	if (intForm==0) return 0f;

    	int s = 1-((a & 0x80) >> 6);

    	double m = Math.pow(16, ((a & 0x7F)-64-6));
    	float f = (float) (s*m*intForm);

    	return f;
    }
    /**
     * The sign term is 1 or -1, so 0x80,0x05 gives -5.
     */
    public static int decodeInt16(int a, int b){
    	int i = ((a&0x7F)<<8) | b;    	

    	int sign = 1-((a & 0x80) >> 6);
    	return  sign*i;
    }
    
    
    public static int decodeInt24(int a, int b, int c){
    	int i = ((a&0x7F)<<16) | (b<<8) | c;    	
    	
    	int sign = 1-((a & 0x80) >> 6);
    	return  sign*i;
    }
    public Codec(){}

    
	public static long combine32(int a, int b, int c, int d){
		// The shifts run in int, so the result is masked to its unsigned 32-bit value.
		return ((a<<24) | (b<<16) | (c<<8) | d) & 0xFFFFFFFFL;
	}
	public static  int combine16(int a, int b){
		return ((a<<8) | b);
	}
	public static int combine24(int a, int b, int c){
		return ((a<<16) | (b<<8) | c);
	}

}
