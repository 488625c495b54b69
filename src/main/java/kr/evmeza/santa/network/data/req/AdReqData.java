/*
 * Ad request body whose fields all come from BaseAdReqData.
 */
package kr.evmeza.santa.network.data.req;

public class AdReqData extends BaseAdReqData {
}
