package com.prisario.privacy;

/**
 * Replacement for the maker's privacy-policy library: supplies the policy to show
 * and hears that the user agreed.
 */
public interface PrivacyPolicyListener {

    PolicyParams createParams();

    void onAgreed();
}
