package com.melleto.contributor.base

/** The actions a fragment offers its host. */
interface FragmentContractActions

/** What BaseFragment and BaseDialogFragment check their fragments for at attach time. */
interface FragmentContract<A : FragmentContractActions>
