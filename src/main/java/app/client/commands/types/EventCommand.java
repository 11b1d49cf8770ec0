package app.client.commands.types;

import app.client.events.RuntimeEvent;
import app.util.xml.XmlParser;

/**
 * A runtime event for the server: &lt;command type="event" task=".." code=".." ctl=".." line=".." key=".."
 * value=".." [user|external|program=".."]/&gt; (ctl the index of the control in its form, line the table
 * row of its view, from 1), arguments as &lt;arg val=".."/&gt;.
 */
public class EventCommand extends TaskCommand {
	private final RuntimeEvent event;

	public EventCommand(RuntimeEvent event) {
		super(event.getTask());
		this.event = event;
	}

	@Override
	public void buildXml(StringBuilder sb) {
		sb.append("<command type=\"event\" task=\"").append(getTargetTask().getTaskIndex())
				.append("\" code=\"").append(event.getCode()).append('"');
		if (event.getControl() != null)
			sb.append(" ctl=\"").append(event.getControl().getLayoutIndex()).append('"');
		if (event.getLine() > 0)
			sb.append(" line=\"").append(event.getLine()).append('"');
		if (event.getKeyCode() != 0)
			sb.append(" key=\"").append(event.getKeyCode()).append('"');
		if (event.getValue() != null)
			sb.append(" value=\"").append(XmlParser.escape(event.getValue())).append('"');
		if (event.getUserEvent() != null)
			sb.append(" user=\"").append(XmlParser.escape(event.getUserEvent())).append('"');
		if (event.getExternalEvent() != null)
			sb.append(" external=\"").append(XmlParser.escape(event.getExternalEvent())).append('"');
		if (event.getProgram() != null)
			sb.append(" program=\"").append(XmlParser.escape(event.getProgram())).append('"');
		if (event.getArgs().length == 0) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (String arg : event.getArgs())
			sb.append("<arg val=\"").append(XmlParser.escape(arg)).append("\"/>");
		sb.append("</command>");
	}
}
