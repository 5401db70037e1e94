// Stand-in for the forms platform (not its real code): the email service: describes a "sendEmail" service and runs it through the send-mail service.
package com.ibm.form.nitro.service.services.impl.email;

import com.ibm.form.nitro.service.config.NitroConfig;
import com.ibm.form.nitro.service.email.SendMailService;
import com.ibm.form.nitro.service.model.IOrg;
import com.ibm.form.nitro.service.model.IUser;
import com.ibm.form.nitro.service.services.AbstractServiceCatalog;
import com.ibm.form.nitro.service.services.IServiceBindingBuilder;
import com.ibm.form.nitro.service.services.IServiceCredentialsProvider;
import com.ibm.form.nitro.service.services.IServiceDescription;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilder;
import com.ibm.form.nitro.service.services.IServiceDescriptionBuilderFactory;
import com.ibm.form.nitro.service.services.IServiceManager;
import com.ibm.form.nitro.service.services.IServiceTransport;
import com.ibm.form.nitro.service.services.IServiceTransportMetadata;
import com.ibm.form.nitro.service.services.ServiceParameterType;
import com.ibm.form.nitro.service.services.ServiceResult;
import com.ibm.form.nitro.util.FakeComponentContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Service "sendEmail", inputs (all strings): to, cc, bcc (comma lists), subject, body (plain
 * text), html, replyTo.
 */
public class EmailServiceTransport extends AbstractServiceCatalog implements IServiceTransport {
	public static final String SERVICE_ID = "sendEmail";
	private static final String TRANSPORT_ID = "EmailServiceTransport";
	private static final String[] PARAMETERS = { "to", "cc", "bcc", "subject", "body", "html", "replyTo" };

	private IServiceDescriptionBuilderFactory mServiceDescriptionBuilderFactory;
	private SendMailService mSendMailService;
	private String mGroupId;
	private IServiceDescription mDescription;

	public void activate(FakeComponentContext pContext) {
		Object groupId = pContext == null ? null : pContext.getProperties().get("groupId");
		mGroupId = groupId == null ? null : groupId.toString();
	}

	public void setServiceDescriptionBuilderFactory(IServiceDescriptionBuilderFactory pServiceDescriptionBuilderFactory) {
		mServiceDescriptionBuilderFactory = pServiceDescriptionBuilderFactory;
	}

	public void setSendMailService(SendMailService pSendMailService) {
		mSendMailService = pSendMailService;
	}

	public void setNitroConfig(NitroConfig pNitroConfig) {
	}

	@Override
	public String getId() {
		return TRANSPORT_ID;
	}

	@Override
	public String getGroupId() {
		return mGroupId;
	}

	private synchronized IServiceDescription getDescription() {
		if (mDescription == null && mServiceDescriptionBuilderFactory != null) {
			IServiceDescriptionBuilder builder = mServiceDescriptionBuilderFactory.newDescriptionBuilder();
			builder.setId(SERVICE_ID);
			builder.setTransportId(TRANSPORT_ID);
			builder.setDefaultLocale(Locale.ENGLISH);
			builder.addTitle(Locale.ENGLISH, "Send email");
			IServiceBindingBuilder inbound = builder.newBindingBuilder();
			for (String parameter : PARAMETERS) {
				inbound.addParameter(mServiceDescriptionBuilderFactory.newServiceParameter(parameter, false, ServiceParameterType.STRING, null,
						Collections.singletonMap(Locale.ENGLISH, parameter), null));
			}
			builder.setInbound(inbound.getServiceBinding());
			builder.setOutbound(builder.newBindingBuilder().getServiceBinding());
			mDescription = builder.getServiceDescription();
		}
		return mDescription;
	}

	@Override
	public IServiceDescription getServiceDescription(IServiceManager pManager, IOrg pOrg, IUser pUser, String pServiceDescriptionId) {
		return SERVICE_ID.equals(pServiceDescriptionId) ? getDescription() : null;
	}

	@Override
	public Collection<IServiceDescription> getServiceDescriptions(IServiceManager pManager, IOrg pOrg, IUser pUser, String pFilterCatalog,
			String pFilterStatus, String pFilterText, boolean pFilterIncludesDesc, Locale pFilterLocale) {
		Collection<IServiceDescription> descriptions = new HashSet<IServiceDescription>();
		if (getDescription() != null) {
			descriptions.add(getDescription());
		}
		filterServiceDescriptions(pManager, descriptions, pFilterStatus, pFilterText, pFilterIncludesDesc, pFilterLocale);
		return descriptions;
	}

	@Override
	public ServiceResult run(IServiceDescription pDescription, IServiceCredentialsProvider pServiceCredentialsProvider, IUser pUser,
			Map<String, Object> pParameters) {
		Map<String, Object> content = new LinkedHashMap<String, Object>();
		if (pParameters.get("body") != null) {
			content.put("text/plain", pParameters.get("body"));
		}
		if (pParameters.get("html") != null) {
			content.put("text/html", pParameters.get("html"));
		}
		mSendMailService.sendMail(null, text(pParameters, "to"), text(pParameters, "cc"), text(pParameters, "bcc"), text(pParameters, "subject"),
				new ArrayList<Object>(), content, text(pParameters, "replyTo"));
		return new ServiceResult(200);
	}

	private static String text(Map<String, Object> pParameters, String pName) {
		Object value = pParameters.get(pName);
		return value == null ? null : value.toString();
	}

	@Override
	public Collection<IServiceDescription> getSampleServiceDescriptions() {
		return Collections.emptyList();
	}

	@Override
	public IServiceTransportMetadata getMetadata() {
		return null;
	}
}
