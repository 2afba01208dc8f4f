/*
 * Serializable holder for four string fields, with no behaviour of its own.
 */
package com.bm.entity;

import java.io.Serializable;

public class AgreementEntity implements Serializable {







	public String companyMessageContent;







	public String managerId;

	public String createTime;
	public String companyMessageId;
}
