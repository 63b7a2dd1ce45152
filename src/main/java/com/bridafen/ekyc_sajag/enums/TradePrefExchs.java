/*
 * Maps trading segments and exchange-specific segments to numeric codes and display labels; the
 * two-digit codes end in 1 for BSE and 2 for NSE.
 */
package com.bridafen.ekyc_sajag.enums;

public enum TradePrefExchs {


EQUITY("Equity",1),
FnO("F&O",2),
CURRENCY("Currency",3),
COMMODITY("Commodity",4) ,
MF("MFSS",5),
BSE("BSE",11),
NSE("NSE",12),
FNOBSE("F&O BSE",21),
FNONSE("F&O NSE",22),
CURBSE("CUR BSE",31),
CURNSE("CUR NSE",32),
DEBTBSE("DEBT BSE",41),
DEBTNSE("DEBT NSE",42),
MFBSE("MF BSE",51),
MFNSE("MF NSE",52),
SLBMBSE("SLBM BSE",61),
SLBMNSE("SLBM NSE",62);

	public int value;
	public String name;

	TradePrefExchs(String name, int value)
	{
		this.value=value;
		this.name=name;
	}


}
