package com.belrivik.uptv.framework;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A quiz question (numero, item) or one of its answers (numero, item, reponseOk: the "good" flag),
 * read from the raw quiz files. Parcelable only, so putExtra takes it without ambiguity.
 */
public class QuizzItem implements Parcelable {

    private String numero = "";
    private String item = "";
    private String reponseOk = "";

    public QuizzItem() {
    }

    protected QuizzItem(Parcel in) {
        numero = in.readString();
        item = in.readString();
        reponseOk = in.readString();
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getReponseOk() {
        return reponseOk;
    }

    public void setReponseOk(String reponseOk) {
        this.reponseOk = reponseOk;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(numero);
        dest.writeString(item);
        dest.writeString(reponseOk);
    }

    public static final Parcelable.Creator<QuizzItem> CREATOR = new Parcelable.Creator<QuizzItem>() {
        @Override
        public QuizzItem createFromParcel(Parcel in) {
            return new QuizzItem(in);
        }

        @Override
        public QuizzItem[] newArray(int size) {
            return new QuizzItem[size];
        }
    };
}
