/*
 * Declares one factory method per account request, each returning a request object defined inside
 * AccountsFactory, which supplies the implementations.
 */
package com.syvanex.busforpassengers.factory;

public abstract class AccountAbstractFactory {
    public  abstract AccountsFactory.RegisterAccount register();
    public abstract AccountsFactory.RequestVlidate questVlidate();
    public abstract AccountsFactory.LoginAccount login();
    public abstract AccountsFactory.LoginOutAccount loginOut();
    public abstract AccountsFactory.AdertInfoGet get();
    public abstract AccountsFactory.GenericAccount requestData();
    public abstract AccountsFactory.UploadingPictures uploading();



}
