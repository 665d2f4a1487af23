package com.ralbenex.account.moudle;

/**
 * Adds no fields; only what BaseModel declares is read.
 */
public class ConfirmStatusModel extends BaseModel {

}
