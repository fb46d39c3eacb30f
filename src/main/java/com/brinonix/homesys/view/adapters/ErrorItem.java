/*
 * Holds one error record: eleven text fields set by the constructor, and a separate database row
 * id assigned afterwards through setId. ErrorDataSource fills both when it reads rows, and
 * ErrorDBHelper.deleteData uses the row id to remove one.
 */
package com.brinonix.homesys.view.adapters;

import android.content.Context;

public class ErrorItem {
    /**
     * Database row id, 0 until setId is called. It is distinct from the id field below, which
     * holds the text passed as IDName.
     */
    private int _id;
    private String account;
    private String date;
    private String stackTrace;
    private String brand;
    private String device;
    private String model;
    private String  id;
    private String product;
    private String SDK;
    private String release;
    private String incremental;
    Context context;
    /**
     * The arguments arrive positionally as account, date, stackTrace, brand, device, model,
     * IDName, product, SDK, release, increment. Swapping two of them at a call site silently
     * stores fields in the wrong columns.
     */
    public ErrorItem(Context context, String account,String date,String stackTrace,String brand,String device,String model,String IDName,String product,String SDK,String release,String increment)
    {
        this.context = context;
        this.account = account;
        this.context = context;
        this.date = date;
        this.stackTrace = stackTrace;
        this.brand = brand;
        this.device = device;
        this.model = model;
        this.id = IDName;
        this.product = product;
        this.SDK = SDK;
        this.release = release;
        this.incremental = increment;
    }

    /**
     * Returns the numeric row id, not the IDName text returned by getIDName.
     */
    public int getId()
    {
        return _id;
    }
    public void setId(int id)
    {
        this._id = id;
    }
    public String getDate()
    {
        return this.date;
    }
    public String getStackTrace(){
        return this.stackTrace;
    }
    public String getBrand(){
        return this.brand;
    }
    public String getAccount()
    {
        return this.account;
    }
    public String getDevice()
    {
        return this.device;
    }
    public String getModel()
    {
        return this.model;
    }
    public String getIDName()
    {
        return this.id;
    }
    public String getProduct()
    {
        return this.product;
    }
    public String getSDK()
    {
        return this.SDK;
    }
    public String getRelease(){
        return this.release;
    }
    public String getIncremental(){
        return this.incremental;
    }
}
