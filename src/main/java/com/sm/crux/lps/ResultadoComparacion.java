/*
 * Holds a Punto together with an Integer count and a Float total. Both are boxed so either may be
 * null, and nothing here computes or checks them.
 */
package com.sm.crux.lps;

public class ResultadoComparacion {

    Punto punto;
    Integer cantCoinc;
    Float diferenciaTotal;

    public ResultadoComparacion(Punto punto, Integer cantCoinc, Float diferenciaTotal) {
        this.punto = punto;
        this.cantCoinc = cantCoinc;
        this.diferenciaTotal = diferenciaTotal;
    }

    public Punto getPunto() {
        return punto;
    }

    public void setPunto(Punto punto) {
        this.punto = punto;
    }

    public Integer getCantCoinc() {
        return cantCoinc;
    }

    public void setCantCoinc(Integer cantCoinc) {
        this.cantCoinc = cantCoinc;
    }

    public Float getDiferenciaTotal() {
        return diferenciaTotal;
    }

    public void setDiferenciaTotal(Float diferenciaTotal) {
        this.diferenciaTotal = diferenciaTotal;
    }

}
