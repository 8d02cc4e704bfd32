/*
 * Computes the K, D and J series in the constructor from a list of OHLCEntity bars, one value per
 * bar, and exposes the three lists through getters. K and D are running smoothed values that start
 * at 50 and carry over from bar to bar, so the results depend on the order of the list.
 */
package com.zalterix.recommendstock.Bean;

import java.util.ArrayList;
import java.util.List;

public class KDJEntity {

	
	private ArrayList<Double> Ks;
	private ArrayList<Double> Ds;
	private ArrayList<Double> Js;

	
	/**
	 * time is the look-back window; k and d are smoothing divisors, and a value of 1 makes K equal
	 * RSV and D equal K. Zero would divide by zero and produce non-finite values. An empty list
	 * yields three empty lists.
	 */
	public KDJEntity(List<OHLCEntity> entityList ,int time,int k,int d){
		Ks = new ArrayList<Double>();
		Ds = new ArrayList<Double>();
		Js = new ArrayList<Double>();
		
	
		// RSV starts at 0 and persists across bars, so a flat first window leaves RSV at 0.
		double RSV = 0;
		double High;
		double Low;
		double Close;
		double K=50;
		double D=50;
		double kValue;
		double dValue;
		double jValue;
		OHLCEntity entity;
		int i = 0;    
		for (i = 0; i < entityList.size(); i++) {
			entity = entityList.get(i);
			High = entity.getHigh();
			Low = entity.getLow();
			Close = entity.getClose();
			if (i -time< 0) {
				// not enough data yet: output zeros, K/D state stays untouched
				kValue = 0;
                
				dValue = 0;
                
				jValue = 0;
                
				
			} else {
				// Scans bars i-time+1 through i, which is exactly time bars, with High and Low
				// seeded from bar i; with time 9 at i 9 that covers bars 1 to 9.
				for (int j =i ;
						j >i -time;
						j--) {
					if (entityList.get(j).getHigh() > High) {
						High = entityList.get(j).getHigh();
					}
					if (entityList.get(j).getLow() < Low) {
						Low = entityList.get(j).getLow();
					}
				}
				if(High != Low )
                {
                    RSV = (Close - Low) / (High - Low) * 100;     //High和Low相等时沿用上一个RSV值
                }
                
				// Example with k=3 and d=3: RSV 40 gives K=(2*50+40)/3=46.67 and
				// D=(2*50+46.67)/3=48.89.
				K = (Double.valueOf(k-1)*K + RSV * 1)/Double.valueOf(k);
                
				D = (Double.valueOf(d-1) * D + K * 1)/Double.valueOf(d);
                
				kValue = K;
				dValue = D;
				// Continuing the example, J=3*46.67-2*48.89=42.22. J has no lower bound and can go
				// negative.
				jValue = 3*K - 2*D;
                
			}
			// only the stored values are capped, not the running K/D
			Ks.add(kValue > 100 ? 100 : kValue);
			Ds.add(dValue > 100 ? 100 : dValue);
			Js.add(jValue > 100 ? 100 : jValue);
            
		}
        
	}

	/**
	 * Returns the internal list itself, so a caller's changes alter what later calls see.
	 */
	public ArrayList<Double> getK() {
		return Ks;
	}

	public ArrayList<Double> getD() {
		return Ds;
	}

	public ArrayList<Double> getJ() {
		return Js;
	}

	
}
