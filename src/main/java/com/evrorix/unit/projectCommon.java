/*
 * Splits a comma-separated string into exactly size entries, padding with empty strings; e.g.
 * "a,b" with size 3 gives "a","b","".
 */
package com.evrorix.unit;

public class projectCommon {
	
    /**
     * 按个数分割字符串
     * @param strArr 字符串
     * @param size 个数
     * @return
     */
    public static String[] StringArr(String strArr,int size){
    	String[] value=new String[size];
    	String[] arr=new String[0];
    	if(!StringUnit.isNullOrEmpty(strArr))
    	arr=strArr.split(",");
    	for(int i=0;i<value.length;i++){
    		if(i<arr.length)
    			value[i]=arr[i];
    		else
    			value[i]="";
    	}
    	
    	
    	return value;
    }
    
}
