/*
 * Serializable holder for one template's id, heading and body; the Serializable marker is what
 * lets SmsTemplateAdapter pass a whole template as an Intent extra.
 */
package com.fenbevex.golibrary.templates.adapter;

import java.io.Serializable;

/** One SMS/WhatsApp template: id, type (its heading) and content. */
public class SmsTemplate implements Serializable {
    private String id, type, content;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
